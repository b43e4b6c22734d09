/*
 * Class with no fields or methods, so an instance carries only its type.
 */
package com.bradatro.h2mgc.event;

public class EmptyEvent {}
