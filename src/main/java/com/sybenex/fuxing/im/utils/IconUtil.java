/*
 * Maps type strings of the form "top/sub" to drawable icon ids and pulls a file extension out of a
 * URL. getTypeKey reads iconResources only through keywords from types, so the exTypes entries
 * serve direct lookups by extension.
 */
package com.sybenex.fuxing.im.utils;

import com.sybenex.fuxing.R;

import java.io.File;
import java.util.HashMap;

public class IconUtil {

    public static String[] types = {"image","audio","text","word","powerpoint","excel","html","pdf","rar","zip"};
    public static String[] exTypes = {"pptx","docx","xlsx"};

    public static HashMap<String, Integer> iconResources = new HashMap<>();
    static {
        iconResources.put("image",R.drawable.icon_img);
        iconResources.put("audio",R.drawable.icon_music);
        iconResources.put("text",R.drawable.icon_txt);
        iconResources.put("word",R.drawable.icon_doc);
        iconResources.put("powerpoint",R.drawable.icon_ppt);
        iconResources.put("excel",R.drawable.icon_excel);
        iconResources.put("html",R.drawable.icon_html);
        iconResources.put("pdf",R.drawable.icon_pdf);
        iconResources.put("rar",R.drawable.icon_rar);
        iconResources.put("zip",R.drawable.icon_zip);


        iconResources.put(exTypes[0],R.drawable.icon_ppt);
        iconResources.put(exTypes[1],R.drawable.icon_doc);
        iconResources.put(exTypes[2],R.drawable.icon_excel);
    }

    public static int getTypeKey(String filetype){

        int fileIconRes=R.drawable.icon_file;

        if(filetype==null) return R.drawable.icon_file;

        String[] typeSplit=null;
        try{
            typeSplit = filetype.split("/");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only input with exactly one slash is matched; "image" or "a/b/c" gets icon_file.
        // Keywords are tried in types order, subtype before top-level type, and the first hit
        // wins: "text/html" returns icon_txt because "text" matches the top-level part before
        // "html" is reached.
        if(typeSplit.length==2){
            for (int i = 0; i < types.length; i++) {
                if(typeSplit[1].contains(types[i])){
                    return iconResources.get(types[i]);
                }
                if(typeSplit[0].contains(types[i])){
                    return iconResources.get(types[i]);
                }
            }
        }

        return fileIconRes;
    }


    public static String getFileExtensionFromUrl(String url) {

        String extension = "";

        if (null != url) {
            int fragment = url.lastIndexOf('#');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }
            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }
            int filenamePos = url.lastIndexOf(File.separator);
            String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf(".");
                if (dotPos >= 0) {
                    extension = filename.substring(dotPos + 1);
                }
            }
        }

        return extension;
    }


}
