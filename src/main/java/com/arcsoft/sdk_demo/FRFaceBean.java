/*
 * Holder for one recognition result, built whole by the five-argument constructor. Only the name
 * and score can be read, while the score, image and size can be replaced through setters.
 */
package com.arcsoft.sdk_demo;

/**
 * One recognition result: the matched name, its score and the image it came from.
 */
public class FRFaceBean {

    private String name;
    private float matchScore;
    /**
     * Raw NV21 frame; width and height give its pixel size, which is needed to interpret the
     * bytes.
     */
    private byte[] imageNV21;
    private int width;
    private int height;

    public FRFaceBean() {
    }

    public FRFaceBean(String name, float matchScore, byte[] imageNV21, int width, int height) {
        this.name = name;
        this.matchScore = matchScore;
        this.imageNV21 = imageNV21;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public float getMatchScore() {
        return matchScore;
    }

    public void setMatchScore(float matchScore) {
        this.matchScore = matchScore;
    }

    public void setImageNV21(byte[] imageNV21) {
        this.imageNV21 = imageNV21;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
