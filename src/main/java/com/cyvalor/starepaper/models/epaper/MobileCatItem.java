package com.cyvalor.starepaper.models.epaper;

/**
 * One entry of mobileCat: the top-level catalogue an edition names in its own mobileCat.
 */
public class MobileCatItem extends CategoryItem{
}
