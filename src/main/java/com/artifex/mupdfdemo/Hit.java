/*
 * Declares four plain enum constants with no fields or methods of their own.
 */
package com.artifex.mupdfdemo;

enum Hit {
	Nothing,
	Widget,
	Annotation,
	Interactive
}
