/*
 * Holds one brand as the strings id, name, image and firstLetter, plus a helper that returns the
 * first character of firstLetter.
 */
package com.talvatia.sxzjy.internet.model;

//车辆品牌
public class Brand {

    private String id;
    private String name;
    private String image;
    private String firstLetter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    /**
     * charAt(0) needs a non-empty firstLetter: an empty one throws StringIndexOutOfBoundsException
     * and null throws NullPointerException.
     */
    public char getFirstLetterChar() {
        return firstLetter.charAt(0);
    }
}
