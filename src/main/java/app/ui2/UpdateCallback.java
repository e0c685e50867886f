package app.ui2;

public final class UpdateCallback {
    public final UpdateFragment owner;

    public UpdateCallback(UpdateFragment owner, int setId) {
        this.owner = owner;
    }
}
