package com.galmefen;

import com.galmefen.base.MapActivityBaseMy;

/**
 * 离线地图
 */
public class OffLineMapMyActivity extends MapActivityBaseMy {
}
