package com.melbera.college.storymaker.model;

/**
 * The status ("1" success, "0" failure) and message that every story server answer carries.
 */
public class Response {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
