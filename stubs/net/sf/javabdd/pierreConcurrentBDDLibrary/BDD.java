/*
 * Stand-in for the BDD type of a BDD library that no registry serves. Only Symbol names it, to
 * keep a slot for a decision diagram; nothing calls a member, so it has none.
 */
package net.sf.javabdd.pierreConcurrentBDDLibrary;

public class BDD {
}
