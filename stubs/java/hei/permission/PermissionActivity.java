// Stand-in for hei.permission PermissionActivity (not served here): only the members this app calls.
package hei.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/** Asks for missing runtime permissions and runs the listener once all are granted. */
public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 0x7e1;

    private CheckPermListener listener;
    private int rationaleRes;

    public interface CheckPermListener {
        void superPermission();
    }

    /** rationaleRes is shown when the user refuses. */
    public void checkPermission(CheckPermListener listener, int rationaleRes, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.superPermission();
            }
            return;
        }
        this.listener = listener;
        this.rationaleRes = rationaleRes;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        CheckPermListener pending = listener;
        listener = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, rationaleRes, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (pending != null && grantResults.length > 0) {
            pending.superPermission();
        }
    }
}
