/*
 * Describes a picked document and maps MIME types to the numeric TYPE_ constants. Three static
 * sets of Word, Excel and PowerPoint MIME strings are filled once in static initialisers. They
 * back both getSupportedTypeArray, the list of types to offer, and getSupportedType, the per-file
 * classification. Both methods read Globals: the current config decides whether PowerPoint types
 * are offered, and the open-file mode chooses between the image-mode and window-mode codes for
 * Word and Excel.
 */
package cn.briretix.upime;

import android.text.TextUtils;

import cn.briretix.Globals;

import java.util.HashSet;
import java.util.Set;

public class UpimeObject {
    public static final int TYPE_PPT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_PDF = 3;
    public static final int TYPE_WORD = 4;
    public static final int TYPE_EXCEL = 5;
    public static final int TYPE_AUDIO = 6;
    public static final int TYPE_VIDEO = 7;
    public static final int TYPE_DOC = 8;
    public static final int TYPE_XLS = 9;

    public Object info;

    public int type;

    public String title;

    public boolean shouldConvertToPdf = false;

    private static final Set<String> wordMimeTypes = new HashSet<>();
    private static final Set<String> excelMimeTypes = new HashSet<>();
    private static final Set<String> pptMimeTypes = new HashSet<>();

    static {
        wordMimeTypes.add("application/doc");
        wordMimeTypes.add("application/ms-doc");
        wordMimeTypes.add("application/msword");
        wordMimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    }

    static {
        excelMimeTypes.add("application/excel");
        excelMimeTypes.add("application/vnd.ms-excel");
        excelMimeTypes.add("application/x-excel");
        excelMimeTypes.add("application/x-msexcel");
        excelMimeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    static {
        pptMimeTypes.add("application/mspowerpoint");
        pptMimeTypes.add("application/powerpoint");
        pptMimeTypes.add("application/vnd.ms-powerpoint");
        pptMimeTypes.add("application/x-mspowerpoint");
        pptMimeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    @Override
    public String toString() {
        return "UpimeObject{" +
                "info=" + info +
                ", type=" + type +
                ", title=\'" + title +"\'" +
                '}';
    }

    /**
     * Builds a new set on each call. Because it is a HashSet, the order of the returned array is
     * unspecified.
     */
    public static String[] getSupportedTypeArray() {
        Set<String> types = new HashSet<>();
        types.add("image/*");
        types.add("application/pdf");
        types.addAll(wordMimeTypes);
        types.addAll(excelMimeTypes);

        UpimeConfig config = Globals.INSTANCE.getUpimeConfig();
        // A null config or any config other than a ClassConfig fails instanceof, so PowerPoint
        // types are left out.
        if (config instanceof ClassConfig && ((ClassConfig) config).allowLocalPPT) {
            types.addAll(pptMimeTypes);
        }
        String[] typeArray = new String[types.size()];
        types.toArray(typeArray);
        return typeArray;
    }

    /**
     * Checks image, then Word, Excel, PowerPoint and PDF, and returns -1 for empty or unmatched
     * input. For example, "application/msword" gives TYPE_WORD (4) under OPEN_FILE_MODE_IMAGE and
     * TYPE_DOC (8) under either other mode. PowerPoint types map to TYPE_PPT whatever
     * allowLocalPPT is set to.
     */
    public static int getSupportedType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return -1;
        }

        if (isImageType(mimeType)) {
            return TYPE_IMAGE;
        } else if (isWordType(mimeType)) {
            return Globals.INSTANCE.getOpenFileMode() == UpimeParameter.OPEN_FILE_MODE_IMAGE
                    ? TYPE_WORD : TYPE_DOC;
        } else if (isExcelType(mimeType)) {
            return Globals.INSTANCE.getOpenFileMode() == UpimeParameter.OPEN_FILE_MODE_IMAGE
                    ? TYPE_EXCEL : TYPE_XLS;
        } else if (isPptType(mimeType)) {
            return TYPE_PPT;
        } else if (isPdfType(mimeType)) {
            return TYPE_PDF;
        }
        return -1;
    }

    private static boolean isPptType(String mimeType) {
        return pptMimeTypes.contains(mimeType);
    }

    private static boolean isWordType(String mimeType) {
        return wordMimeTypes.contains(mimeType);
    }

    private static boolean isExcelType(String mimeType) {
        return excelMimeTypes.contains(mimeType);
    }

    private static boolean isPdfType(String mimeType) {
        // An exact match only, unlike the prefix test used for images.
        return TextUtils.equals(mimeType, "application/pdf");
    }

    /**
     * A prefix test, so "image/png" matches, as does any string beginning "image".
     */
    private static boolean isImageType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }
}
