/*
 * Stands in for LeanCloud's AVRelation. The app only declares fields of this type.
 */
package com.avos.avoscloud;

public class AVRelation<T extends AVObject> {
}
