/*
 * Pairs a list of Node entries with the int retnum, with no logic.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

import java.util.List;

public class NodeList {
    public List<Node> node_list;
    public int retnum;
}
