// Stand-in for the UC game SDK (sign-in and billing): how much the SDK logs.
package cn.uc.gamesdk;

public enum UCLogLevel {
    DEBUG
}
