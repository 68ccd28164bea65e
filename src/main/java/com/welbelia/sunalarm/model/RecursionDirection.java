/*
 * Three constants naming a direction choice: left, right or split.
 */
package com.welbelia.sunalarm.model;

enum RecursionDirection {
    RECURSE_LEFT,
    RECURSE_RIGHT,
    SPLIT
}
