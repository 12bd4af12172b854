/*
 * Holds one area entry: a code, an English name and a mark, each of which starts as an empty
 * string.
 */
package com.aldedex.login;

public class ClassDataWordPost {
    private String areaCode = "";
    private String areaEnglishName = "";
    private String mark = "";

    /**
     * Leaves all three fields as empty strings, so an instance built this way holds null only if a
     * setter later passes one.
     */
    public ClassDataWordPost() {
    }

    ClassDataWordPost(String areaCode, String areaEnglishName, String mark) {
        this.areaCode = areaCode;
        this.areaEnglishName = areaEnglishName;
        this.mark = mark;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaEnglishName() {
        return areaEnglishName;
    }

    public String getMark() {
        return mark;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaEnglishName(String areaEnglishName) {
        this.areaEnglishName = areaEnglishName;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
