/*
 * Gson-mapped body of a shift-length update, carrying the user name and the shift length as
 * strings under the JSON keys "user-name" and "shift-length".
 */
package com.fenranex.aconyx.mcf.userprofile.updateShiftTime.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageBody {

    @SerializedName("user-name")
    @Expose
    private String userName;
    /**
     * Held as text, so no numeric range or unit is checked here; whatever string the caller sets
     * is sent as is.
     */
    @SerializedName("shift-length")
    @Expose
    private String shiftLength;

    public String getShiftLength() {
        return shiftLength;
    }

    public void setShiftLength(String shiftLength) {
        this.shiftLength = shiftLength;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
