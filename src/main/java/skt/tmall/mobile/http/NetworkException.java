/*
 * Checked exception type with no members beyond those it inherits.
 */
package skt.tmall.mobile.http;

public class NetworkException extends Exception
{
}
