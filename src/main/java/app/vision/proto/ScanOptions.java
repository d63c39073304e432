/*
 * Holds a set of scanner options as a message object built on zzed, with one shared default
 * instance registered with zzed when the class loads. Getters for nested options return that
 * type's default instance when the field is unset. Enum-like ints are mapped through ScanFormat
 * and ScanMode with 1 as the fallback, and contentType is read as a bit set. setItem replaces one
 * element of the ScanItem list, and zzg answers numbered requests for the default instance, a new
 * instance, a builder or a field table.
 */
package app.vision.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzci;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdb;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzed;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzej;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzel;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfp;

import java.util.List;

public final class ScanOptions extends zzed implements zzfp {
    static final ScanOptions DEFAULT_INSTANCE = new ScanOptions();
    private zzdb bytesValue;
    private zzdb cachedBytes;
    private ColorOptions colorOptions;
    private int contentType;
    private CropOptions cropOptions;
    private ExposureOptions exposureOptions;
    private int format;
    private double floatValue;
    private FrameOptions frameOptions;
    private ResizeOptions resizeOptions;
    /**
     * Starts at 2; zzg overwrites it with 0 or 1 and returns it on request 1.
     */
    private byte memoizedIsInitialized = (byte) 2;
    zzel itemList = zzed.zzO();
    private zzej packedIntList = zzed.zzN();
    private PreviewOptions previewOptions;
    private int rotation;
    private String stringValue;
    private String extraStringValue = "";
    private zzel intList = zzed.zzO();
    private boolean boolValue = true;
    private TrackingOptions trackingOptions;
    private ZoomOptions zoomOptions;
    private zzci statsOptions;
    private AdditionalOptions additionalOptions;

    static {
        // Registers the default instance with zzed once, when the class is first loaded.
        zzed.zzU(ScanOptions.class, DEFAULT_INSTANCE);
    }

    private ScanOptions() {
        // Both byte fields share the same zzdb.zzb value, and the string starts out empty instead
        // of null.
        zzdb emptyBytes = zzdb.zzb;
        this.bytesValue = emptyBytes;
        this.stringValue = "";
        this.cachedBytes = emptyBytes;
    }

    static void setItem(ScanOptions options, int index, ScanItem item) {
        // null check
        item.getClass();
        zzel items = options.itemList;
        // When zzc reports false, the list is first replaced by what zzP returns for it, and the
        // write goes to that new list.
        if (!items.zzc()) {
            options.itemList = zzed.zzP(items);
        }
        // index must lie within the current list size, as List.set requires.
        options.itemList.set(index, item);
    }

    public final int getFormatNumber() {
        int number = ScanFormat.fromValue(this.format);
        // When ScanFormat.fromValue gives 0 for the stored number, 1 is reported instead.
        return number == 0 ? 1 : number;
    }

    public final int getItemCount() {
        return this.itemList.size();
    }

    public final PreviewOptions getPreviewOptions() {
        PreviewOptions options = this.previewOptions;
        // Unset nested options come back as the type's default instance instead of null; the same
        // holds for each getter of this form below.
        return options == null ? PreviewOptions.getDefaultInstance() : options;
    }

    public final ResizeOptions getResizeOptions() {
        ResizeOptions options = this.resizeOptions;
        return options == null ? ResizeOptions.getDefaultInstance() : options;
    }

    public final ZoomOptions getZoomOptions() {
        ZoomOptions options = this.zoomOptions;
        return options == null ? ZoomOptions.getDefaultInstance() : options;
    }

    public final TrackingOptions getFocusOptions() {
        TrackingOptions options = this.trackingOptions;
        return options == null ? TrackingOptions.getDefaultInstance() : options;
    }

    public final ExposureOptions getExposureOptions() {
        ExposureOptions options = this.exposureOptions;
        return options == null ? ExposureOptions.getDefaultInstance() : options;
    }

    public final CropOptions getCropOptions() {
        CropOptions options = this.cropOptions;
        return options == null ? CropOptions.getDefaultInstance() : options;
    }

    public final ColorOptions getColorOptions() {
        ColorOptions options = this.colorOptions;
        return options == null ? ColorOptions.getDefaultInstance() : options;
    }

    public final FrameOptions getFrameOptions() {
        FrameOptions options = this.frameOptions;
        return options == null ? FrameOptions.getDefaultInstance() : options;
    }

    public final zzdb getBytesValue() {
        return this.bytesValue;
    }

    public final String getStringValue() {
        return this.stringValue;
    }

    public final List getItemList() {
        return this.itemList;
    }

    public final boolean hasFlag2048() {
        // contentType is a bit set: 2064 is 2048 + 16, so hasFlag2048 and hasFlag16 are true and
        // the other checks are false.
        return (this.contentType & 2048) != 0;
    }

    public final boolean hasFlag16() {
        return (this.contentType & 16) != 0;
    }

    public final boolean hasFlag4096() {
        return (this.contentType & 4096) != 0;
    }

    public final boolean hasFlag32() {
        return (this.contentType & 32) != 0;
    }

    public final boolean hasFlag1024() {
        return (this.contentType & 1024) != 0;
    }

    public final boolean hasFlag64() {
        return (this.contentType & 64) != 0;
    }

    public final boolean hasFlag128() {
        return (this.contentType & 128) != 0;
    }

    public final boolean hasFlag512() {
        return (this.contentType & 512) != 0;
    }

    public final boolean hasFlag256() {
        return (this.contentType & 256) != 0;
    }

    public final int getModeNumber() {
        // Reads the rotation field through ScanMode.fromValue, again turning 0 into 1.
        int number = ScanMode.fromValue(this.rotation);
        return number == 0 ? 1 : number;
    }

    public final zzci getStatsOptions() {
        zzci options = this.statsOptions;
        // zzci.zzb() supplies the value when no stats options are set.
        return options == null ? zzci.zzb() : options;
    }

    @Override
    protected final Object zzg(int i, Object obj, Object obj2) {
        // Requests are numbered from 1, so after subtracting 1: 0 is the memoized flag, 2 the
        // field table, 3 a new instance, 4 a builder and 5 the default instance.
        int method = i - 1;
        if (method == 0) {
            return Byte.valueOf(this.memoizedIsInitialized);
        }
        if (method == 2) {
            // The table passed to zzR holds both verifier singletons and ScanItem.class twice,
            // along with the default instance.
            return zzed.zzR(DEFAULT_INSTANCE, "", new Object[]{"", "", VersionVerifier.INSTANCE, "", "", "", ModeVerifier.INSTANCE, "", "", "", "", "", "",
                    "", ScanItem.class, "", "", ScanItem.class, "", "", "", "", "", "", "", ""});
        }
        if (method == 3) {
            return new ScanOptions();
        }
        if (method == 4) {
            // ScanOptionsBuilder does not read its argument, so null is passed.
            return new ScanOptionsBuilder(null);
        }
        if (method == 5) {
            return DEFAULT_INSTANCE;
        }
        // Any other request stores 0 when obj is null and 1 otherwise, and returns null.
        this.memoizedIsInitialized = obj == null ? (byte) 0 : (byte) 1;
        return null;
    }
}
