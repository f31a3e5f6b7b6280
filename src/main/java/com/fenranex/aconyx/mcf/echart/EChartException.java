/*
 * A checked exception that carries an integer error code along with its message. The code can be
 * set only through the constructor. The fixed serialVersionUID keeps serialized forms compatible.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartException extends Exception {

    private int mErrorCode;

    private static final long serialVersionUID = -6118231785636618067L;

    public EChartException(int errorCode, String message) {
        super(message);
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

}
