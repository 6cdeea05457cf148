package com.lorbevel.humanbenchmark.pojos;

/**
 * Holds one stored round: its row id, the game's name and the raw result of the round.
 */
public class Score {

    private long id;
    private String gameName;
    private float score;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public float getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = (float) score;
    }

}
