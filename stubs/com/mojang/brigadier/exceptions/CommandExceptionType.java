package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType: a kind of command error. */
public interface CommandExceptionType {
}
