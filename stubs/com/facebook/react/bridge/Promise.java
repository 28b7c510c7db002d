/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): the JS promise a module method settles; the host's part implements it. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);
}
