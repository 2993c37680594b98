/* Stand-in for the platform's DirItem: a plain bean, one item (column) of a directory. */
package com.ixvera.dirInfo.entity;

public class DirItem extends AbstractDirItem {
}
