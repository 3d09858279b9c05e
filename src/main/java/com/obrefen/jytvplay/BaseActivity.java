/*
 * Base activity whose subclasses get slide transitions on opening and on finishing, and whose
 * resume, pause, stop and destroy events are forwarded to the HuPuMountInterface statistics calls
 * after the framework's own handling. It also gives subclasses a shared logger, a reference to the
 * activity itself and a CloudTestClient built in the constructor.
 */
package com.obrefen.jytvplay;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obrefen.jytvplay.util.MyLog;
import com.welrozo.statistics.HuPuMountInterface;

public class BaseActivity extends Activity {
    protected   MyLog log = MyLog.getLogger("sqq");
    protected   Activity activity = this;
    protected   CloudTestClient mClient;

    public BaseActivity(){
        mClient = new CloudTestClient();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the entering screen slides in from the right; finish uses
        // the mirrored pair so leaving slides the other way.
        overridePendingTransition(R.anim.in_form_right,R.anim.out_of_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HuPuMountInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HuPuMountInterface.onPause(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        HuPuMountInterface.onDestroy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HuPuMountInterface.onStop(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_form_left,R.anim.out_of_right);
    }
}
