// Stand-in for the com.jni.ecganaly native ECG/GPS library (not served by any registry): only the members this app calls.
// Plain Java, no AI: it computes only what follows simply from the inputs.
package com.jni.ecganaly;

import java.io.Serializable;

/** ECG analysis result. qrstype 0 = not classified (this stand-in does not classify beats). */
public class AIDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int qrstype;
    public boolean is_atrial_fibrillation;
    /** Mean heart rate in beats per minute, 0 when no beats were found. */
    public short heart;
}
