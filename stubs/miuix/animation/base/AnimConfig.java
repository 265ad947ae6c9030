// Stand-in for the miuix animation library: an animation configuration (nothing is animated).
package miuix.animation.base;

public class AnimConfig {
}
