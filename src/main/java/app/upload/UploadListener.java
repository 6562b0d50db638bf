package app.upload;

/**
 * 大文件上传过程监听接口。
 */
public interface UploadListener
{
	/**
	 * 大文件上传过程出错回调函数。
	 *
	 * @param httpCode 相应错误的HTTP错误码。
	 */
	public void onError(String fileName, String fileMd5, String filePath, int httpCode, int chunckIndex, int chuncks);

	/**
	 * 当用户大文件上传失败后执行此函数。
	 */
	public void onFailure(String fileName, String fileMd5, String filePath, int chunckIndex, int chuncks);

	/**
	 * 负责大文件上传进度跟踪。
	 */
	public void onProgress(String fileName, String fileMd5, String filePath, int progress, int chunckIndex, int chuncks);

	/**
	 * 负责大文件上传成功的回调函数。
	 */
	public void onSuccess(String fileName, String fileMd5, String filePath, int chunckIndex, int chuncks);
}
