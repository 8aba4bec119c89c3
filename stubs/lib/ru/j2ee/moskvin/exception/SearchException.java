/*
 * Stand-in for the ru.j2ee.moskvin library's SearchException: a SearchPanel set-up that cannot be done.
 */
package ru.j2ee.moskvin.exception;

public class SearchException extends Exception {

	public SearchException(String message) {
		super(message);
	}
}
