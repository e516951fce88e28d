/*
 * Exposes view, click, error and item counts plus a completion flag.
 */
package app.metrics;

public interface AdMetrics {

    int getViewCount();

    int getClickCount();

    int getErrorCount();

    boolean isComplete();

    int getItemCount();
}
