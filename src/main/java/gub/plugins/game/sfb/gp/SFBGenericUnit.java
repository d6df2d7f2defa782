package gub.plugins.game.sfb.gp;

/**
 * Marks the user defined units whose definition and counter image come from the user library.
 */
public interface SFBGenericUnit {
}
