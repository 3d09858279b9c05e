// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.loader.android;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /** Returns a loader for the given format, or null for a format it does not know. */
    public static ILoader create(String tag) {
        return TAG_BILI.equalsIgnoreCase(tag) ? new StreamLoader() : null;
    }

    /** Holds the loaded stream as the data source a parser reads. */
    private static class StreamLoader implements ILoader, IDataSource<InputStream> {
        private InputStream stream;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            if (in == null) {
                throw new IllegalDataException("no danmaku stream");
            }
            stream = new BufferedInputStream(in);
        }

        @Override
        public IDataSource<?> getDataSource() {
            return stream == null ? null : this;
        }

        @Override
        public InputStream data() {
            return stream;
        }

        @Override
        public void release() {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
