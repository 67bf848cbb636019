/*
 * Holds shared constants and small lookups: payment channel codes, a refresh action string,
 * rotating default course covers, a file-name-to-icon mapper, an int-backed file type enum with
 * reverse lookup, a shared list or grid display setting and a money formatter.
 */
package com.briretix.student.lib.util;

import com.briretix.student.lib.R;

/**
 * 常量定义
 */
public class ConstDef
{
    public final static String WECHAT_PAY = "WEIXIN";
    public final static String ALI_PAY = "ALIPAY";
    public final static String YIBAO = "YIBAO";
    public final static String ACTION_REFRESH = "refresh less";
    /**
     * There are seven covers, so getDefaultPicId cycles through them by index.
     */
    static final int[] default_xfilegroup_bg = {
            R.drawable.default_course_cover0,
            R.drawable.default_course_cover1,
            R.drawable.default_course_cover2,
            R.drawable.default_course_cover3,
            R.drawable.default_course_cover4,
            R.drawable.default_course_cover5,
            R.drawable.default_course_cover6,
    };

    public static int getDefaultPicId(int index)
    {
        // Expects a non-negative index. For example, index 9 gives 9 % 7 = 2, which is
        // default_course_cover2.
        return default_xfilegroup_bg[index % default_xfilegroup_bg.length];
    }

    /**
     * Checks extension groups in a fixed order and returns the first match: images, pdf, slides,
     * word, spreadsheets, zip, csv, audio, video, then text. The name must be non-null.
     */
    public static int doctypeIconWithFileName(String name_) {
        int iconid = -1;
        // Lower-casing makes the match ignore case, so "Report.PDF" gets the pdf icon.
        String name=name_.toLowerCase();
        String [] imgs={".jpg",".png",".gif",".jpeg",".tiff",".bmp",".svg",".webp",".ico"};
        for (int i=0;i<imgs.length;i++){
            if (name.endsWith(imgs[i])){
                iconid=R.drawable.file_type_image;
                return  iconid;
            }
        }
        if (name.endsWith(".pdf")) {
            iconid=R.drawable.file_type_pdf;
            return iconid;
        }
        String [] ppts={".ppt",".pptx",".pptm"};
        for (int i=0;i<ppts.length;i++){
            if (name.endsWith(ppts[i])){
                iconid=R.drawable.file_type_ppt;
                return  iconid;
            }
        }

        String [] words={".doc",".docx",".docm"};
        for (int i=0;i<words.length;i++){
            if (name.endsWith(words[i])){
                iconid=R.drawable.file_type_word;
                return  iconid;
            }
        }

        String [] excels={".xls",".xlsx",".xlsm"};
        for (int i=0;i<excels.length;i++){
            if (name.endsWith(excels[i])){
                iconid=R.drawable.file_type_excel;
                return  iconid;
            }
        }

        if (name.endsWith(".zip")) {
            iconid=R.drawable.file_type_zip;
            return iconid;
        }

        if (name.endsWith(".csv")) {
            iconid=R.drawable.file_type_csv;
            return iconid;
        }

        String [] musics={".mp3",".wav",".aac",".aif"};
        for (int i=0;i<musics.length;i++){
            if (name.endsWith(musics[i])){
                iconid=R.drawable.file_type_music;
                return  iconid;
            }
        }

        // Repeated entries in this array do not change the result; the first suffix that matches
        // returns.
        String [] videos={".mp4",".webm",".mov",".rm",".rmvb",".wmv",".avi",".mkv",".3gp",".flv",".vob",".rm",".rmvb",".wmv"};
        for (int i=0;i<videos.length;i++){
            if (name.endsWith(videos[i])){
                iconid=R.drawable.file_type_video;
                return  iconid;
            }
        }

        String [] txts={".txt",".sh",".html",".js"};
        for (int i=0;i<txts.length;i++){
            if (name.endsWith(txts[i])){
                iconid=R.drawable.file_type_txt;
                return  iconid;
            }
        }

        // Any name with no listed suffix, including one without a dot, gets the empty-type icon;
        // the -1 start value is never returned.
        return R.drawable.file_type_empty;
    }

    interface IntEnum{
        int getValue();
    }
    /**
     * Each constant carries the int code used to look it up by value.
     */
    public enum CommonFileType implements IntEnum{
        Unkown(-1),Dir(0),Doc(1),Polyv(2),Upime(3),RichUpime(4),STATICUPIME(5),IFRAMVIDEO(6),LIVECLASS(7),AUDIO(8);

        private final int value;
        CommonFileType(int value_){
            this.value=value_;
        }
        @Override
        public int getValue(){
            return value;
        }

        /**
         * Codes 0 to 8 map to their constants. Any other code, such as 9 or -1, falls to default
         * and returns Unkown.
         */
        public static CommonFileType findByValue(int value){
            switch (value){
                default:
                    return  CommonFileType.Unkown;
                case 0:
                    return CommonFileType.Dir;
                case 1:
                    return CommonFileType.Doc;
                case 2:
                    return CommonFileType.Polyv;
                case 3:
                    return CommonFileType.Upime;
                case 4:
                    return CommonFileType.RichUpime;
                case 5:
                    return  CommonFileType.STATICUPIME;
                case 6:
                    return CommonFileType.IFRAMVIDEO;
                case 7:
                    return CommonFileType.LIVECLASS;
                case 8:
                    return  CommonFileType.AUDIO;
            }
        }
    }

   /**
    * This is a mutable static, so one display style is shared app-wide and starts as GRID.
    */
   public static RecyclerViewShowStyleType recyclerViewShowStyleType=RecyclerViewShowStyleType.GRID;

    /**
     * money is in hundredths. 1500 gives "15" and 1234 gives "12.34"; formatting uses the default
     * locale.
     */
    public static String converMoneyToString(int money){
       return (money%100==0)?String.format("%d",money/100):String.format("%.2f",(float)money/100.0f);
    }

    public enum  RecyclerViewShowStyleType{
        GRID,LIST
    }
}
