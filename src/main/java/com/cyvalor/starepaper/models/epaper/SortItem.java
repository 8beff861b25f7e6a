package com.cyvalor.starepaper.models.epaper;

/**
 * One entry of the sort list: a sort order the server offers, by id and name.
 */
public class SortItem extends CategoryItem{
}
