/*
 * Result of a file copy: success, or a file that could not open.
 */
package com.talnerix.mp1.common;

public enum ResultCode {
	SUCCESS, FILE_OPEN_ERROR
}
