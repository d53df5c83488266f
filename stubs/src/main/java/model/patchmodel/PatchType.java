// Stand-in for the patch model: a kind of patch (named by the code as a type only).
package model.patchmodel;

public class PatchType {
}
