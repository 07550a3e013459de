/*
 * Callback that receives a background task's result, typed only as Object.
 */
package com.cynorio.helpers;

public interface AsyncTaskResponse {
    void processFinish(Object output);
}
