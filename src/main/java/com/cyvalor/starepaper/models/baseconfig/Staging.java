package com.cyvalor.starepaper.models.baseconfig;

/**
 * Staging server entry of the config's "servers" object, read after one failed attempt with
 * the live URL. The URL may lack the trailing slash; the splash screen adds one.
 */
public class Staging extends Live{
}
