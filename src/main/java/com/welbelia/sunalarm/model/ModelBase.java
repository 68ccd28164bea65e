/*
 * Empty abstract class; subclasses inherit no fields or methods from it.
 */
package com.welbelia.sunalarm.model;

public abstract class ModelBase
{
}
