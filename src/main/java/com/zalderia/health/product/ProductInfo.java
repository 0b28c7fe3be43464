/*
 * Holds a set of int feature values for a product, each a plain field with its own getter and
 * setter and no checks or derived values. The three constructors with arguments fill longer and
 * longer runs of the same ordered field list: the first seven record fields, then those plus
 * setting15 to setting17, then all 28. The no-argument constructor leaves every field at 0.
 * Nothing is validated, so any int a caller passes is stored and returned unchanged, whatever the
 * value codes in the field comments allow.
 */
package com.zalderia.health.product;

public class ProductInfo {

    private int sleep_records;//	睡眠	0不存在或页面不显示，1存在次数显示，2显示日期
    private int heart_rate_records;//	心率	0不存在或页面不显示，1存在次数显示，2显示日期
    private int blood_pressure_records;//	血压	0不存在或页面不显示，1存在次数显示，2显示日期
    private int electrocardiogram_records;//	心电	0不存在或页面不显示，1存在次数显示，2显示日期
    private int sleep_target;//	睡眠目标	0不存在或页面不显示，1存在次数显示，2显示日期
    private int more_movement;//	多项运动	0不存在或页面不显示，1存在次数显示，2显示日期
    private int single_movement;//	单项运动	0不存在或页面不显示，1存在次数显示，2显示日期

    /**
     * setting15 to setting17 are set only by the 10- and 28-argument constructors or by their
     * setters. The 7-argument constructor leaves them at 0.
     */
    private int setting15;
    private int setting16;
    private int setting17;

    /**
     * The device fields are numbered 20 to 22, 24, 27 and 29 to 33. The 28-argument constructor
     * takes them in this order at positions 11 to 20, so a caller must match them by position, not
     * by number.
     */
    private int device20;
    private int device21;
    private int device22;
    private int device24;
    private int device27;
    private int device29;
    private int device30;
    private int device31;
    private int device32;
    private int device33;

    /**
     * Set only by the 28-argument constructor, at position 21, or by its setter.
     */
    private int spo2_pressure_records;//	血氧	0不存在或页面不显示，1存在次数显示，2显示日期	setting18
    /**
     * This field name is capitalized, so the constructor and setWeather assign it as Weather =
     * weather. That works only because the parameter differs in case; renaming the field to
     * weather would turn both into self-assignments that silently keep 0.
     */
    private int Weather;

    /**
     * These flags are ints, not booleans, so getters such as getIsBlood return the stored number
     * and callers must compare it themselves.
     */
    private int softHeart;//	是否安卓手机通用心率开关。0不显示，有的话显示，1显示，2不显示	setting26
    private int weiXinSport;//	是否有微信运动	1有，0没有
    private int isBlood;//	是否需要手环测量血压	1需要，0不需要
    private int isHasTomorrowWeather;//	是否左右滑动改变天气	1有，0没有
    private int isHasECGMessage;//	是否有心电差值提示	1有，0没有
    private int isHasResRate;//	是否有血压旁边的爱心	1有，0没有

    /**
     * All 28 fields stay 0; any values must come from the setters afterwards.
     */
    public ProductInfo() {
    }

    /**
     * Sets only the seven record fields. The settings, device, spo2, Weather and flag fields
     * remain 0.
     */
    public ProductInfo(int sleep_records, int heart_rate_records, int blood_pressure_records, int electrocardiogram_records, int sleep_target, int more_movement, int single_movement) {
        this.sleep_records = sleep_records;
        this.heart_rate_records = heart_rate_records;
        this.blood_pressure_records = blood_pressure_records;
        this.electrocardiogram_records = electrocardiogram_records;
        this.sleep_target = sleep_target;
        this.more_movement = more_movement;
        this.single_movement = single_movement;
    }

    /**
     * Same as the seven-argument form, plus setting15 to setting17 in that order.
     */
    public ProductInfo(int sleep_records, int heart_rate_records, int blood_pressure_records, int electrocardiogram_records, int sleep_target, int more_movement, int single_movement, int setting15, int setting16, int setting17) {
        this.sleep_records = sleep_records;
        this.heart_rate_records = heart_rate_records;
        this.blood_pressure_records = blood_pressure_records;
        this.electrocardiogram_records = electrocardiogram_records;
        this.sleep_target = sleep_target;
        this.more_movement = more_movement;
        this.single_movement = single_movement;
        this.setting15 = setting15;
        this.setting16 = setting16;
        this.setting17 = setting17;
    }

    /**
     * Every parameter is an int, so swapping two arguments still compiles. The order is: the seven
     * record fields, setting15 to setting17, the ten device fields, spo2_pressure_records,
     * weather, then softHeart, weiXinSport, isBlood, isHasTomorrowWeather, isHasECGMessage and
     * isHasResRate at positions 23 to 28.
     */
    public ProductInfo(int sleep_records, int heart_rate_records, int blood_pressure_records, int electrocardiogram_records, int sleep_target, int more_movement, int single_movement, int setting15, int setting16, int setting17, int device20, int device21, int device22, int device24, int device27, int device29, int device30, int device31, int device32, int device33, int spo2_pressure_records, int weather, int softHeart, int weiXinSport, int isBlood, int isHasTomorrowWeather, int isHasECGMessage, int isHasResRate) {
        this.sleep_records = sleep_records;
        this.heart_rate_records = heart_rate_records;
        this.blood_pressure_records = blood_pressure_records;
        this.electrocardiogram_records = electrocardiogram_records;
        this.sleep_target = sleep_target;
        this.more_movement = more_movement;
        this.single_movement = single_movement;
        this.setting15 = setting15;
        this.setting16 = setting16;
        this.setting17 = setting17;
        this.device20 = device20;
        this.device21 = device21;
        this.device22 = device22;
        this.device24 = device24;
        this.device27 = device27;
        this.device29 = device29;
        this.device30 = device30;
        this.device31 = device31;
        this.device32 = device32;
        this.device33 = device33;
        this.spo2_pressure_records = spo2_pressure_records;
        Weather = weather;
        this.softHeart = softHeart;
        this.weiXinSport = weiXinSport;
        this.isBlood = isBlood;
        this.isHasTomorrowWeather = isHasTomorrowWeather;
        this.isHasECGMessage = isHasECGMessage;
        this.isHasResRate = isHasResRate;
    }

    /**
     * The device accessors return and store values exactly as given, with no range check.
     */
    public int getDevice20() {
        return device20;
    }

    public void setDevice20(int device20) {
        this.device20 = device20;
    }

    public int getDevice21() {
        return device21;
    }

    public void setDevice21(int device21) {
        this.device21 = device21;
    }

    public int getDevice22() {
        return device22;
    }

    public void setDevice22(int device22) {
        this.device22 = device22;
    }

    public int getDevice24() {
        return device24;
    }

    public void setDevice24(int device24) {
        this.device24 = device24;
    }

    public int getDevice27() {
        return device27;
    }

    public void setDevice27(int device27) {
        this.device27 = device27;
    }

    public int getDevice29() {
        return device29;
    }

    public void setDevice29(int device29) {
        this.device29 = device29;
    }

    public int getDevice30() {
        return device30;
    }

    public void setDevice30(int device30) {
        this.device30 = device30;
    }

    public int getDevice31() {
        return device31;
    }

    public void setDevice31(int device31) {
        this.device31 = device31;
    }

    public int getDevice32() {
        return device32;
    }

    public void setDevice32(int device32) {
        this.device32 = device32;
    }

    public int getDevice33() {
        return device33;
    }

    public void setDevice33(int device33) {
        this.device33 = device33;
    }

    public int getSetting15() {
        return setting15;
    }

    public void setSetting15(int setting15) {
        this.setting15 = setting15;
    }

    public int getSetting16() {
        return setting16;
    }

    public void setSetting16(int setting16) {
        this.setting16 = setting16;
    }

    public int getSetting17() {
        return setting17;
    }

    public void setSetting17(int setting17) {
        this.setting17 = setting17;
    }

    public int getMore_movement() {
        return more_movement;
    }

    public void setMore_movement(int more_movement) {
        this.more_movement = more_movement;
    }

    public int getSingle_movement() {
        return single_movement;
    }

    public void setSingle_movement(int single_movement) {
        this.single_movement = single_movement;
    }

    public int getSleep_records() {
        return sleep_records;
    }

    public void setSleep_records(int sleep_records) {
        this.sleep_records = sleep_records;
    }

    public int getHeart_rate_records() {
        return heart_rate_records;
    }

    public void setHeart_rate_records(int heart_rate_records) {
        this.heart_rate_records = heart_rate_records;
    }

    public int getBlood_pressure_records() {
        return blood_pressure_records;
    }

    public void setBlood_pressure_records(int blood_pressure_records) {
        this.blood_pressure_records = blood_pressure_records;
    }

    public int getElectrocardiogram_records() {
        return electrocardiogram_records;
    }

    public void setElectrocardiogram_records(int electrocardiogram_records) {
        this.electrocardiogram_records = electrocardiogram_records;
    }

    public int getSleep_target() {
        return sleep_target;
    }

    public void setSleep_target(int sleep_target) {
        this.sleep_target = sleep_target;
    }

    public int getSpo2_pressure_records() {
        return spo2_pressure_records;
    }

    public void setSpo2_pressure_records(int spo2_pressure_records) {
        this.spo2_pressure_records = spo2_pressure_records;
    }

    /**
     * Reads the capitalized Weather field.
     */
    public int getWeather() {
        return Weather;
    }

    /**
     * Assigns through the capital-W field name; renaming that field would break this line in the
     * same way as the constructor.
     */
    public void setWeather(int weather) {
        Weather = weather;
    }

    /**
     * Returns the raw code and leaves the meaning of 0, 1 and 2 to the caller.
     */
    public int getSoftHeart() {
        return softHeart;
    }

    public void setSoftHeart(int softHeart) {
        this.softHeart = softHeart;
    }

    public int getWeiXinSport() {
        return weiXinSport;
    }

    public void setWeiXinSport(int weiXinSport) {
        this.weiXinSport = weiXinSport;
    }

    public int getIsBlood() {
        return isBlood;
    }

    public void setIsBlood(int isBlood) {
        this.isBlood = isBlood;
    }

    public int getIsHasTomorrowWeather() {
        return isHasTomorrowWeather;
    }

    public void setIsHasTomorrowWeather(int isHasTomorrowWeather) {
        this.isHasTomorrowWeather = isHasTomorrowWeather;
    }

    public int getIsHasECGMessage() {
        return isHasECGMessage;
    }

    public void setIsHasECGMessage(int isHasECGMessage) {
        this.isHasECGMessage = isHasECGMessage;
    }

    /**
     * Like the other flag accessors, this pair neither clamps nor maps the value.
     */
    public int getIsHasResRate() {
        return isHasResRate;
    }

    public void setIsHasResRate(int isHasResRate) {
        this.isHasResRate = isHasResRate;
    }
}
