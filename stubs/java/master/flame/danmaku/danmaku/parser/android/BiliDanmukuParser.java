// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * Reads a Bilibili XML comment file: {@code <i><d p="time,mode,size,color,...">text</d>...</i>},
 * time in seconds, mode the danmaku type, color as decimal RGB.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {
    private final DanmakuFactory factory = new DanmakuFactory();

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
            return result;
        }
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput((InputStream) mDataSource.data(), "UTF-8");
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG || !"d".equals(xml.getName())) {
                    continue;
                }
                String[] values = String.valueOf(xml.getAttributeValue(null, "p")).split(",");
                BaseDanmaku item = values.length < 4 ? null : factory.createDanmaku(Integer.parseInt(values[1].trim()));
                if (item == null) {
                    continue;
                }
                item.time = (long) (Float.parseFloat(values[0]) * 1000);
                item.textSize = Float.parseFloat(values[2]);
                if (mDisp != null) {
                    item.textSize *= mDisp.getDensity() - 0.6f;
                }
                item.textColor = 0xFF000000 | (int) Long.parseLong(values[3].trim());
                item.text = xml.nextText();
                result.addItem(item);
            }
        } catch (Exception e) {
            Log.w("BiliDanmukuParser", "bad danmaku data, kept " + result.size() + " items", e);
        } finally {
            mDataSource.release();
        }
        return result;
    }
}
