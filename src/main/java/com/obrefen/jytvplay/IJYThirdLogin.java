/*
 * Login callback that, when fired, has the given activity send its message to the server with the
 * flag chosen at construction.
 */
package com.obrefen.jytvplay;

public class IJYThirdLogin implements IJYThirdLoginListener {
    RecPlayActivityExNew activityNew = null;

    public IJYThirdLogin(RecPlayActivityExNew act, boolean bStartRecord) {
        activityNew = act;
        bSendMsg = bStartRecord;
    }

    boolean bSendMsg = false;

    @Override
    public void connectWebsocket() {
        if (null != activityNew)
            activityNew.sendMsgToServer(bSendMsg, null);
    }

}
