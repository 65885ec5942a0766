package go.std.gojni;

public final class R
{
private R()
{
}
}
