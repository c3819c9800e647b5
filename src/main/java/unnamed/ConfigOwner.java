package unnamed;

/**
 * What an OwnerList belongs to.
 */
public interface ConfigOwner {
}
