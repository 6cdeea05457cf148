/*
 * Holds the display data for one game: its name, integer description and icon values, a unit, and
 * an optional approximate target flagged by proximate. The two constructors differ only in whether
 * numberProximate is set, and every field also has a plain getter and setter.
 */
package com.lorbevel.humanbenchmark.pojos;

public class Game {

    private String gameName;
    private int gameDesc;
    private int gameIconResource;
    private int unit;
    private float numberProximate;
    /**
     * Flag kept separately from numberProximate, so a stored number of 0 does not by itself signal
     * whether the game uses an approximate target.
     */
    private boolean proximate;

    /**
     * Full constructor, which sets the approximate target value as well as the flag.
     */
    public Game(String gameName, int gameDesc, int gameIconResource, int unit, boolean proximate, float numberProximate) {
        this.gameName = gameName;
        this.gameDesc = gameDesc;
        this.gameIconResource = gameIconResource;
        this.unit = unit;
        this.proximate = proximate;
        this.numberProximate = numberProximate;
    }

    /**
     * Shorter constructor, which leaves numberProximate at the Java default of 0f, so
     * getNumberProximate returns 0 unless setNumberProximate is called later.
     */
    public Game(String gameName, int gameDesc, int gameIconResource, int unit, boolean proximate) {
        this.gameName = gameName;
        this.gameDesc = gameDesc;
        this.gameIconResource = gameIconResource;
        this.unit = unit;
        this.proximate = proximate;
    }

    public float getNumberProximate() {
        return numberProximate;
    }

    public void setNumberProximate(float numberProximate) {
        this.numberProximate = numberProximate;
    }

    public boolean isProximate() {
        return proximate;
    }

    public void setProximate(boolean proximate) {
        this.proximate = proximate;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getGameDesc() {
        return gameDesc;
    }

    public void setGameDesc(int gameDesc) {
        this.gameDesc = gameDesc;
    }

    public int getGameIconResource() {
        return gameIconResource;
    }

    public void setGameIconResource(int gameIconResource) {
        this.gameIconResource = gameIconResource;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

}
