/*
 * Supplies new T instances so that generic tree code can create elements.
 */
package com.welbelia.geo2timezone.quadtree;

public interface IFactory<T> {
    T newObject();
}
