/* Stand-in for zxing-android-embedded's DefaultDecoderFactory: the formats that frames are decoded for. */
package com.journeyapps.barcodescanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class DefaultDecoderFactory {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /**
     * This stub only stores the formats; unlike the library, it builds no Decoder.
     */
    public DefaultDecoderFactory(Collection<BarcodeFormat> decodeFormats) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }

    Map<DecodeHintType, Object> hints() {
        return hints;
    }
}
