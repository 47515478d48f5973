// Stand-in for kotlin's NoWhenBranchMatchedException, made by kind.
package errors

class ExhaustiveException(kind: Int) : NoWhenBranchMatchedException()
