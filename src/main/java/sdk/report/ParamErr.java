package sdk.report;

/**
 * Error number and message pair; unset values stay 0 and null.
 */
public class ParamErr {

    private int iErrNo;
    private String strErr;

    public int getiErrNo() {
        return iErrNo;
    }

    public void setiErrNo(int iErrNo) {
        this.iErrNo = iErrNo;
    }

    public String getStrErr() {
        return strErr;
    }

    public void setStrErr(String strErr) {
        this.strErr = strErr;
    }

}
