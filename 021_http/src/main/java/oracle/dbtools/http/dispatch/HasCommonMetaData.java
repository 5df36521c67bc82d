/*
 * Lets a score expose the merged privilege and methods of its route.
 */
package oracle.dbtools.http.dispatch;

/**
 * Carries the declarations of the path template a request matched.
 */
public interface HasCommonMetaData {
	CommonMetaData common();
}
