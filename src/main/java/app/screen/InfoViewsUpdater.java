/*
 * Renders the stream details collected in cameraSettings into the information overlay, then calls
 * onStreamStop on the activity. It builds one entry per index of the current layout, in layout
 * order, and uses a placeholder for slots with no stored details. When the overlay's screen index
 * is above 1, each entry fills one row of index, stream, codec and resolution texts. At 1 it fills
 * a single-camera panel, but only when the layout has exactly one entry. A missing or hidden
 * overlay skips rendering but not onStreamStop.
 */
package app.screen;

import androidx.appcompat.widget.AppCompatTextView;

import app.resource.ids.ViewIds;
import app.ui.animation.BaseActivity;
import app.ui.control.screeninfo.ScreenInformationView;

import com.zennenor.android.redx.rp.RpType;

import java.util.ArrayList;
import java.util.Iterator;

public final class InfoViewsUpdater implements Runnable {
    public final BaseActivity screen;

    public InfoViewsUpdater(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ArrayList<ScreenInformationView.StreamInfo> currentInfoItems = new ArrayList<>();
        Iterator<Integer> iterator = this.screen.layoutState.indices.iterator();

        while (iterator.hasNext()) {
            int index = iterator.next();
            ScreenInformationView.StreamInfo stream = this.screen.cameraSettings.get(index);
            if (stream == null) {
                // The placeholder sets only width to the slot index, so the slot number still
                // appears in its row.
                stream = new ScreenInformationView.StreamInfo();
                stream.width = index;
            }
            currentInfoItems.add(stream);
        }

        ScreenInformationView infoView = this.screen.infoOverlay;
        if (infoView != null && infoView.isVisible()) {
            if (infoView.getScreenIndex() > 1) {
                // Rows are filled by position, so each of the overlay's text lists must hold at
                // least as many views as the layout has indices, or get throws.
                int textIndex = 0;
                Iterator<ScreenInformationView.StreamInfo> itemIterator = currentInfoItems.iterator();

                while (itemIterator.hasNext()) {
                    Object item = itemIterator.next();
                    // Stops the row counter if it wraps past the int range.
                    if (textIndex < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }

                    ScreenInformationView.StreamInfo finalStreamInfo = (ScreenInformationView.StreamInfo) item;
                    AppCompatTextView textView = (AppCompatTextView) infoView.getIndexTexts().get(textIndex);
                    String resolutionString = "-";
                    // Stored values are zero-based and shown one-based, and -1 means none: width 0
                    // displays 1, while width -1 displays a dash.
                    textView.setText(String.valueOf(finalStreamInfo.width != -1 ? finalStreamInfo.width + 1 : "-"));
                    textView = (AppCompatTextView) infoView.getStreamTexts().get(textIndex);
                    textView.setText(finalStreamInfo.height != -1 ? String.valueOf(finalStreamInfo.height + 1) : "-");
                    final AppCompatTextView codecText = (AppCompatTextView) infoView.getCodecTexts().get(textIndex);
                    RpType.VideoCodecType videoCodecType = finalStreamInfo.codec;
                    CharSequence codecString;

                    // UNKNOWN shows a dash; other codecs are named by their enum ordinal, and any
                    // ordinal outside 1 to 7 shows Unknown.
                    if (videoCodecType != RpType.VideoCodecType.VIDEO_CODEC_TYPE_UNKNOWN) {

                        switch (videoCodecType.ordinal()) {
                            case 1:
                                codecString = "MJPEG";
                                break;
                            case 2:
                                codecString = "MLJPEG";
                                break;
                            case 3:
                                codecString = "MPEG4";
                                break;
                            case 4:
                                codecString = "H.264";
                                break;
                            case 5:
                                codecString = "BITMAP";
                                break;
                            case 6:
                                codecString = "MPXPEG";
                                break;
                            case 7:
                                codecString = "HEVC";
                                break;
                            default:
                                codecString = "Unknown";
                                break;
                        }
                    } else {
                        codecString = "-";
                    }
                    codecText.setText(codecString);

                    AppCompatTextView resolutionText;
                    // resolution holds the image width as text, and only a value longer than one
                    // character is shown, joined with bitrate: 1920 and 1080 give 1920 X 1080;
                    // otherwise the row keeps the dash.
                    if (finalStreamInfo.resolution.length() > 1) {

                        resolutionText = (AppCompatTextView) infoView.getResolutionTexts().get(textIndex);
                        resolutionString = finalStreamInfo.resolution + " X " + finalStreamInfo.bitrate;

                    } else {
                        resolutionText = (AppCompatTextView) infoView.getResolutionTexts().get(textIndex);
                    }
                    resolutionText.setText(resolutionString);
                    ++textIndex;
                }

            } else if (infoView.getScreenIndex() == 1) {

                // A layout with any other number of indices leaves the single-camera panel
                // untouched.
                if (currentInfoItems.size() == 1) {

                    // Unlike the grid path, this panel has no dash fallback: the stream is shown
                    // as height + 1, the codec by ordinal, and the resolution always joins both
                    // text values with X.
                    ScreenInformationView.StreamInfo finalStreamInfo = currentInfoItems.get(0);
                    ((AppCompatTextView) infoView.getScreenInformationView().findViewById(ViewIds.screenInfoCamStreamValue)).setText(String.valueOf(finalStreamInfo.height + 1));
                    final AppCompatTextView codecText = (AppCompatTextView) infoView.getScreenInformationView().findViewById(ViewIds.screenInfoCamCodecValue);

                    switch (finalStreamInfo.codec.ordinal()) {
                        case 1:
                            codecText.setText("MJPEG");
                            break;
                        case 2:
                            codecText.setText("MLJPEG");
                            break;
                        case 3:
                            codecText.setText("MPEG4");
                            break;
                        case 4:
                            codecText.setText("H.264");
                            break;
                        case 5:
                            codecText.setText("BITMAP");
                            break;
                        case 6:
                            codecText.setText("MPXPEG");
                            break;
                        case 7:
                            codecText.setText("HEVC");
                            break;
                        default:
                            codecText.setText("Unknown");
                            break;

                    }
                    final AppCompatTextView resolutionText = (AppCompatTextView) infoView.getScreenInformationView().findViewById(ViewIds.screenInfoCamResolutionValue);

                    resolutionText.setText(finalStreamInfo.resolution + " X " + finalStreamInfo.bitrate);
                }
            }
        }

        // Runs on every call, whether the overlay was rendered or was absent or hidden.
        this.screen.onStreamStop();

    }
}
