/*
 * Turns exceptions from a network call into AppResult values. wrap and wrapSuspend run the block
 * and return Ok on success. An HttpException becomes an Err with a message from parse plus the
 * status code as text, an IOException becomes a fixed connectivity message, and any other
 * exception becomes its own message. parse reads the error body once and picks a message by
 * status: retry text for some 5xx replies, generic server-error text for other 5xx, and a decoded
 * ApiErrorBody for lower codes.
 */
package com.ixmerix.courier.data.remote

import com.google.gson.Gson
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.dto.ApiErrorBody
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

object ApiErrorParser {
    private val gson = Gson()

    private const val UNREACHABLE =
        "Bağlantı kurulamadı. İnternet bağlantınızı kontrol edin; sorun sürerse uygulamayı güncelleyin."

    fun <T> wrap(block: () -> T): AppResult<T> =
        try {
            AppResult.Ok(block())
        } catch (e: HttpException) {
            AppResult.Err(parse(e), e.code().toString())
        } catch (e: IOException) {
            AppResult.Err(UNREACHABLE)
        } catch (e: Exception) {
            AppResult.Err(e.message ?: "Beklenmeyen hata")
        }

    /**
     * Same mapping as wrap, but for suspend blocks. The CancellationException catch has to stay
     * above the general Exception catch, or cancellation would be turned into an Err.
     */
    suspend fun <T> wrapSuspend(block: suspend () -> T): AppResult<T> =
        try {
            AppResult.Ok(block())
        } catch (e: HttpException) {
            AppResult.Err(parse(e), e.code().toString())
        } catch (e: IOException) {
            AppResult.Err(UNREACHABLE)
        } catch (e: CancellationException) {
            // A cancelled caller is not an error: cancellation goes on up.
            throw e
        } catch (e: Exception) {
            AppResult.Err(e.message ?: "Beklenmeyen hata")
        }

    private fun parse(e: HttpException): String {
        val code = e.code()
        // The body string is read once. A missing response or body yields "", and for a 404 that
        // ends up as "HTTP 404": the JSON parse gives a null body, the field access throws, and
        // the fallback below returns the code.
        val raw = e.response()?.errorBody()?.string().orEmpty()
        return when (code) {
            522, 523, 524, 530 ->
                "Sunucuya yeniden bağlanılıyor. Biraz sonra tekrar deneyin."
            else -> {
                if (code >= 500) {
                    // A 5xx body that mentions the tunnel host or looks like an HTML page gets the
                    // same retry text as the four listed codes.
                    if (raw.contains("trycloudflare", true) || raw.contains("<!DOCTYPE", true)) {
                        "Sunucuya yeniden bağlanılıyor. Biraz sonra tekrar deneyin."
                    } else {
                        "Sunucu hatası ($code). Biraz sonra tekrar deneyin."
                    }
                } else {
                    try {
                        val body = gson.fromJson(raw, ApiErrorBody::class.java)
                        // Shapes handled by detail: {"detail":"x"} gives "x",
                        // {"detail":{"message":"y"}} gives "y", and {"detail":[{"msg":"z"}]} gives
                        // "z". Anything else falls back to body.message.
                        when (val detail = body.detail) {
                            is String -> detail
                            is Map<*, *> -> (detail["message"] as? String) ?: body.message ?: "İstek reddedildi"
                            is List<*> -> when (val first = detail.firstOrNull()) {
                                is Map<*, *> -> first["msg"] as? String ?: "İstek reddedildi"
                                else -> body.message ?: "İstek reddedildi"
                            }
                            else -> body.message ?: "HTTP $code"
                        }
                    } catch (_: Exception) {
                        // Non-JSON body: show it only if it is non-blank and not markup.
                        raw.ifBlank { "HTTP $code" }.takeIf { !it.startsWith("<") } ?: "HTTP $code"
                    }
                }
            }
        }
    }
}
