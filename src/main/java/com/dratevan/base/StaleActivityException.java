/*
 * Unchecked signal that a task's activity is gone or finishing, thrown by
 * ProgressDialogTask.getActivity.
 */
package com.dratevan.base;

public final class StaleActivityException extends RuntimeException {

}
