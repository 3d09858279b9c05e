package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;

/**
 * Callback for a player click, given the context and preUrl.
 */
public interface IPlayerClick {
    public void DoClick(Context context, String preUrl);
}
