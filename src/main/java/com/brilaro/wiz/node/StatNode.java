package com.brilaro.wiz.node;

/**
 * Marker interface for statistic nodes.
 */
public interface StatNode {
}
