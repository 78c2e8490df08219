package di;

/**
 * The app's object graph, one per process, handed to the objects that take their collaborators
 * from it.
 */
public enum AppGraph {
    Instance
}
