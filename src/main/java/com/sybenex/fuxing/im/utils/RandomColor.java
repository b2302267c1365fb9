/*
 * Picks avatar colors and short avatar labels. Colors come from one fixed palette of eight
 * entries, chosen at random or from the digits of an id, with gray as the fallback when no usable
 * id is given.
 */
package com.sybenex.fuxing.im.utils;

import java.util.Random;

public class RandomColor {

    /**
     * Every index below uses a hard-coded 8, which must match this array's length.
     */
    private static String[] colorArray = {"#9fc95b", "#2fb089", "#1abbf0", "#5763ad","#a35195","#ea5852","#f5a33e","#fed556"};

    /**
     * 随机取一个色号
     */
    public static String getRandomColor() {
        // nextInt(8) gives 0 to 7, covering each palette entry.
        Random random = new Random();
        int index = random.nextInt(8);
        return colorArray[index];
    }

    /**
     * 根据staffno设置头像颜色
     *
     */
    public static String getColorBystaffNo(String staffno) {
        // Cuts the id at "@", keeps only its digits and maps their string hash onto the palette,
        // so "ab12@x" uses "12". If no digits remain, it returns gray.
        if(staffno==null||"".equals(staffno)){
            return "#50555D";
        }
        if(staffno.contains("@")){
            staffno = staffno.split("@")[0];
        }
        String no = staffno.replaceAll("[^0-9]", "");
        if(no==null||"".equals(no)){
            return "#50555D";
        }
        return colorArray[Math.abs(no.hashCode())%8];
    }
    /**
     * Picks by the last digit modulo 8: "g39" gives 9 % 8 = 1, the second color. Null gives gray,
     * but an id with no digits gives the first color.
     */
    public static String getColorBygroupNo(String groupno){
        if(groupno==null){
            return "#50555D";
        }
        if(groupno.contains("@")){
            groupno = groupno.split("@")[0];
        }

        String no = groupno.replaceAll("[^0-9]", "");
        if(no==null||no.equals("")){
            return colorArray[0];
        }
        String colorcode = no.substring(no.length()-1,no.length());
        return colorArray[Integer.parseInt(colorcode)%8];
    }

    /**
     * Returns the text shown in an avatar: the last two characters, so "abc" gives "bc", or "空"
     * for null or empty.
     */
    public static String getName(String name){
        if(name==null){
            return "空";
        }
        switch(name.length()){
            case  0:
                return "空";
            case 1:
                return name;
            default:
                return name.substring(name.length() - 2, name.length());
        }
    }
    /** 获得随机的色号 */
    public static String getRandomRgbColor() {
        // Each channel is padded to two hex digits, so 10 becomes "0A".
        String r, g, b;
        Random random = new Random();
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return "#" + r + g + b;
    }

    public static void main(String[] args) {
        System.out.println(getName("娘们到"));
    }
}
