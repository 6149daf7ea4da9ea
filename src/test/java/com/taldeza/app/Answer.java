package com.taldeza.app;

import channel.MethodChannel;
import channel.MethodResult;

import java.util.ArrayList;
import java.util.List;

/** Plays the Dart side: sends a call on a channel and records every answer it gets. */
public final class Answer implements MethodResult {
    public final List<Object> answers = new ArrayList<>();

    public static Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        new MethodChannel("com.taldeza.app/" + channel).invokeMethod(method, arguments, answer);
        return answer;
    }

    @Override
    public void success(Object result) {
        answers.add(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answers.add("error:" + errorCode);
    }

    @Override
    public void notImplemented() {
        answers.add("notImplemented");
    }

    /** The only answer; fails when there is none or more than one. */
    public Object single() {
        if (answers.size() != 1) {
            throw new AssertionError("expected one answer, got " + answers);
        }
        return answers.get(0);
    }
}
