package content;

/**
 * A result that a Processor hands back.
 */
public class Content {
}
